/*
 * Shows one page of a paged reader, with its title, picture, HTML text and a "position/total"
 * counter. onCreate reads the page id, position and total from the arguments built by newInstance.
 * onViewCreated then collects that page from AppViewModel for as long as the view exists, stores
 * it in page and fills the views through loadPage. loadPage ends by calling onResume, which tells
 * the host activity, through EnableButtonLink, whether to show a link button for this page. The
 * share menu item runs through ExtrasUtil.showInterstitial before sharing.
 */
package dev.leo.loshipeo.presenter.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager

import coil.Coil
import coil.request.ImageRequest

import com.valvotra.client.gone
import com.valvotra.client.visible

import dev.leo.loshipeo.R
import dev.leo.loshipeo.db.entities.Page
import dev.leo.loshipeo.viewmodel.AppViewModel

import kotlinx.android.synthetic.main.fragment_section_detail.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

import renberel.com.extras.ExtrasUtil

import org.jetbrains.anko.share
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A simple [Fragment] subclass.
 * Use the [SectionDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SectionDetailFragment : BaseFragment() {

    companion object {
        /**
         * The keys written here must match the ones onCreate reads back; position is zero-based
         * and size is the total page count.
         */
        fun newInstance(pageId: Int, position: Int, size: Int): SectionDetailFragment =
            SectionDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("param2", pageId)
                    putInt("pos", position)
                    putInt("total", size)
                }
            }
    }

    val model: AppViewModel by viewModel()
    private var pageId = 0
    /**
     * Set on the first page the flow emits; onResume checks isInitialized because it can run
     * before that emission.
     */
    lateinit var page: Page
    private var pagePos = 0
    private var pageTotal = 0
    var newsTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // With no arguments the id, position and total all stay 0.
        arguments?.let {
            pageId = it.getInt("param2")
            pagePos = it.getInt("pos")
            pageTotal = it.getInt("total")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_section_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collected for the life of this view, so a destroyed view is never written to.
        viewLifecycleOwner.lifecycleScope.launch {
            // The debounce passes a value only after 1000 ms with no newer one, so a burst of
            // updates shows just the last page, and even the first page appears at least a second
            // late.
            model.getPage(pageId).debounce(1000).collect {
                page = it
                loadPage(it)
            }
        }
    }

    private fun loadPage(page: Page) {
        tv_title.text = page.title ?: ""

        // The picture address is built from page.imageId alone.
        val imageUrl = "https://media.example/public//api/file/" + page.imageId
        //Get your imageLoader
        val imageLoader = Coil.imageLoader(imv_picture.context)

        //Create the request
        val request = ImageRequest.Builder(imv_picture.context)
            .data(imageUrl)
            .target(imv_picture)
            .apply {
                // The same placeholder drawable is shown while loading and when the load fails.
                placeholder(R.drawable.placeholder_land)
                error(R.drawable.placeholder_land)
                crossfade(true)
            }
            .build()

        //Enqueue the request
        imageLoader.enqueue(request)

        // For example, pagePos 0 with pageTotal 5 shows "1/5".
        tv_position.text = "${pagePos + 1}/$pageTotal"
        // ImageGetter supplies drawables for images inside the HTML; a null content renders as
        // empty text.
        tv_text.text =
            HtmlCompat.fromHtml(page.content ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT, ImageGetter(resources, tv_text, requireContext()), null)

        // This must run before the visibility changes below, so that the switch from the loading
        // view to the content is animated; view is the fragment's root.
        TransitionManager.beginDelayedTransition(view as ViewGroup)
        loading.gone()
        tv_title.visible()
        tv_position.visible()
        imv_picture.visible()
        tv_text.visible()
        // Re-runs the button check now that page is set, because the real onResume may have run
        // before the page arrived.
        onResume()
    }

    override fun onResume() {
        super.onResume()
        // The host activity is cast to EnableButtonLink, so a host that doesn't implement it
        // throws here.
        if (isVisible && this::page.isInitialized && isResumed) {
            (requireActivity() as EnableButtonLink).showButton(
                page.textButton.isNullOrEmpty().not(),
                page.textButton ?: "",
                page.linkButton ?: "",
                pagePos
            )
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The share runs in the block given to showInterstitial, while this method returns the
        // super result right away without waiting for that block.
        ExtrasUtil.showInterstitial(requireActivity()) {
            when (item.itemId) {
                R.id.action_share -> {
                    val playstoreUrl =
                        "https://play.google.com/store/apps/details?id=com.example.app"
                    requireActivity().share(
                        String.format(
                            getString(R.string.share),
                            newsTitle,
                            playstoreUrl
                        )
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The host activity implements this. show is true only when the page has a non-empty
     * textButton, and pagePos tells it which page is asking.
     */
    interface EnableButtonLink {
        fun showButton(show: Boolean, title: String, actionLink: String, pagePos: Int)
    }

}
