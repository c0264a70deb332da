/*
 * Runs template work in the fragment's lifecycle scope, so it stops when the fragment is
 * destroyed. loadTemplates feeds pages into TemplateViewModel. loadTemplate fetches one template,
 * shows loading on the attached TemplateView and hands it the result. View calls are skipped until
 * attachView has been called.
 */
package app.puzzle.presenter

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.editor.viewmodel.TemplateViewModel
import app.puzzle.view.TemplateView
import app.repository.ResRepository
import app.ui.bottom.TemplateFragment
import app.util.ErrorLogger
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import com.kuxin.pintushouzhang.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Lists the server's templates for a photo count and fetches a picked template with its resources.
 */
class TemplatePresenter(private val fragment: TemplateFragment) {

    private var view: TemplateView? = null

    private val repository by lazy { ResRepository() }

    private val viewModel: TemplateViewModel by lazy { ViewModelProvider(fragment).get(TemplateViewModel::class.java) }

    fun attachView(view: TemplateView) {
        this.view = view
    }

    fun provideViewModel(): TemplateViewModel = viewModel

    /**
     * The list grows page by page ([PAGE_SIZE] a page) and each page is shown as it arrives; a
     * short page is the last.
     */
    fun loadTemplates(photoCount: Int) {
        fragment.lifecycleScope.launch {
            val all = ArrayList<TemplateListDto.Template>()
            var page = 1
            try {
                // With PAGE_SIZE 10 and 23 templates, pages 1 and 2 return 10 each, page 3 returns
                // 3, and the loop ends. With exactly 20 templates, page 3 returns 0 and ends it.
                // The view model gets the same growing list after every page.
                do {
                    val list = repository.getTemplateList(photoCount, page++, PAGE_SIZE)
                    all.addAll(list)
                    viewModel.setTemplates(all)
                } while (list.size == PAGE_SIZE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorLogger.log(fragment.getString(R.string.error_message, e.message ?: ""))
            }
        }
    }

    fun loadTemplate(templateId: String) {
        fragment.lifecycleScope.launch {
            view?.showLoading(fragment.getString(R.string.template_downloading))
            try {
                val template = repository.getTemplateThenDownload(templateId)
                view?.dismissLoading()
                view?.onTemplateLoaded(template)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                view?.dismissLoading()
                ErrorLogger.log(fragment.getString(R.string.template_download_failed))
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
