/*
 * A row of single-entry boxes for typing a code, built from the EditTexts in an inflated layout.
 * mContentList records one entry per filled box, and its size acts as the cursor. afterTextChanged
 * appends an entry and moves focus forward, onKey on delete pops the last entry and clears that
 * box, and onTouchEvent focuses whichever box the size points at. When the last box fills, the box
 * texts are joined into mCode and passed to the finish listener.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.view.children

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.logI

class CodeView : LinearLayout, TextWatcher, View.OnKeyListener {

    // 子View 的个数
    private var mChildCount = 0

    /**
     * EditTexts in layout order; an index here matches the same position in mContentList.
     */
    private val mEtList = ArrayList<EditText>()
    // 保存一下 输入的内容
    private val mContentList = ArrayList<String>()

    /**
     * Holds the code joined the last time every box was filled; only afterTextChanged writes it,
     * so clean leaves it unchanged.
     */
    private var mCode = ""

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun getCode(): String {
        return mCode
    }

    private fun initView() {
        // The layout is inflated with no parent so it becomes this view's single child. Only its
        // direct EditText children are collected, in order; nested ones are ignored.
        val view = LayoutInflater.from(context).inflate(R.layout.view_code, null) as LinearLayout
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        view.children.forEach {
            if (it is EditText) {
                it.addTextChangedListener(this)
                it.setOnKeyListener(this)
                mEtList.add(it)
            }
        }
        mChildCount = mEtList.size
    }

    override fun afterTextChanged(s: Editable?) {
        // Empty text comes from setText("") in onKey and from clean, so clearing a box never
        // counts as input.
        if (s == null || s.isEmpty()) {
            return
        }
        mContentList.add(s.toString())
        // With four boxes, filling the third makes the size 3, so focus moves to index 3. Filling
        // the fourth makes it 4, which is not below 4, so the code is joined.
        val currentPosition = mContentList.size
        if (currentPosition < mChildCount) {
            mEtList[currentPosition].requestFocus()
        } else {
            // 最后一个
            // 拼接起来
            val sb = StringBuilder()
            mEtList.forEach { sb.append(it.text) }
            mCode = sb.toString()
            // 回调 输入完成
            listener?.onFinish(sb.toString())

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


    private var listener: OnFinishListener? = null

    interface OnFinishListener {
        fun onFinish(text: String)
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // 处理删除键抬起的事件
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event?.action == KeyEvent.ACTION_UP) {
            logI("mContentList 数据:$mContentList", "codeView")
            // Index of the last filled box: with two entries it is 1, so that entry is removed and
            // box 1 is cleared and focused. Returning false leaves the key event to the EditText.
            val currentPosition = mContentList.size - 1
            if (currentPosition < 0 || currentPosition >= mChildCount) {
                return false
            }
            // 移除最后一个
            mContentList.removeAt(mContentList.lastIndex)

            logI("mContentList position:$currentPosition", "codeView")
            // 显示最后一个 EditText, 这里有可能是 展示删除之后的 EditText
            mEtList[currentPosition].apply {
                setText("")
                requestFocus()

            }
        }
        return false
    }

    // 拦截所有触摸事件, 由 onTouchEvent 统一处理焦点
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Children never receive touches, so a tap cannot pick a box out of order.
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val size = mContentList.size

            // Focus goes to the first empty box, or to the last box once all are filled. With four
            // boxes and two entries it is index 2.
            val currentPosition = if (size >= mChildCount) {
                mChildCount - 1
            } else {
                size
            }
            val et = mEtList[currentPosition]
            // 获取焦点
            et.requestFocus()
            // 点击展示键盘
            showKeyBoard(et)
        }
        return true
    }

    /**
     * 展示键盘
     */
    private fun showKeyBoard(view: View) {
        val imm = (context.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    fun hasContent(): Boolean {
        return mContentList.isNotEmpty()
    }

    //删除 掉所有的 字符 获取焦点 --> 迭代所有内容 置空
    fun clean() {
        // Clearing fires afterTextChanged, which returns early on empty text, so the list has to
        // be reset here.
        mEtList.forEachIndexed { index, editText ->
            if (index == 0) {
                editText.requestFocus()
            }
            editText.text.clear()
        }
        mContentList.clear()
    }

    fun requestFocusLast() {
        if (mEtList.isNotEmpty()) {
            mEtList[mEtList.size - 1].requestFocus()
        }

    }

    fun requestFocusFirst() {
        if (mEtList.isNotEmpty()) {
            mEtList[0].apply {
                // requestFocus has no effect on a view that cannot take focus, so both flags are
                // set first.
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }
    }

    fun showKeyboard() {
        val editText = mEtList[0].apply {
            requestFocus()
        }
        val imm = (context.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

}
