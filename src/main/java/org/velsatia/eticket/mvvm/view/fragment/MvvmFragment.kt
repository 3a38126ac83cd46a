/*
 * Base for the app's fragments. Subclasses supply a layout and, if they want one, a view model
 * class and factory, and override hooks that this class calls in a fixed order. Three flags tie
 * view creation to the pager's visibility hint. loadData fires at most once per fragment instance
 * because mLoadData is never reset. onDestroyView clears only the view flag, so a recreated view
 * does not load again.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * Fragment counterpart of MvvmActivity: inflates providerLayoutId, then getBundleData, the view model
 * (bound to this lifecycle), initWidget and subscribeUi once the view exists. loadData runs once,
 * when the page is shown in a pager (setUserVisibleHint(true)) and its view exists; a fragment outside
 * a pager calls loadData itself.
 */
abstract class MvvmFragment<V : BaseViewModel> : Fragment() {

    /**
     * Stays null when providerViewModel returns null, and until onViewCreated has run.
     */
    protected var mViewModel: V? = null

    private var mViewCreated = false
    private var mVisibleHint = false
    private var mLoadData = false

    /**
     * The property's getter would otherwise also be named getAttachActivity on the JVM and clash
     * with the function below. Both return the same activity.
     */
    @get:JvmName("attachActivity")
    val attachActivity: Activity?
        get() = activity

    fun getAttachActivity(): Activity? = activity

    abstract fun providerLayoutId(): Int

    open fun providerViewModel(): Class<V>? = null
    open fun providerFactory(): ViewModelProvider.Factory? = null
    open fun getBundleData() {}
    open fun initWidget() {}
    open fun subscribeUi() {}
    open fun loadData() {}

    /**
     * isLoadData and hasLoadData read the same flag, which is true once loadData has been called.
     */
    fun isLoadData(): Boolean = mLoadData
    fun hasLoadData(): Boolean = mLoadData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(providerLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBundleData()
        // The view model is scoped to the fragment, not its view, so it survives a view rebuild.
        // bind2Life ties its subscriptions to the fragment's lifecycle.
        providerViewModel()?.let {
            mViewModel = if (providerFactory() != null) {
                ViewModelProviders.of(this, providerFactory()!!).get(it)
            } else {
                ViewModelProviders.of(this).get(it)
            }
            mViewModel?.bind2Life(lifecycle)
        }
        initWidget()
        subscribeUi()
        // The flag is set only after the hooks have run, so loadData always finds widgets and
        // observers in place. lazyLoad covers a visibility hint that arrived before the view
        // existed.
        mViewCreated = true
        lazyLoad()
    }

    /**
     * The hint can arrive before onCreateView. lazyLoad then does nothing, and onViewCreated
     * triggers the load later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mVisibleHint = isVisibleToUser
        lazyLoad()
    }

    private fun lazyLoad() {
        // Example: the hint becomes true first and nothing loads; the view is created and loadData
        // runs; a second true hint is skipped because mLoadData is already set.
        if (mViewCreated && mVisibleHint && !mLoadData) {
            mLoadData = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mVisibleHint and mLoadData are kept, so a pager page whose view is rebuilt does not call
        // loadData a second time.
        mViewCreated = false
    }

    fun login() {
        activity?.let { LoginArgs(false).launch(it) }
    }
}
