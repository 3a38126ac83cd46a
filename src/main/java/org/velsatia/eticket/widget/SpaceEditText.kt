/*
 * Groups the characters typed into an edit field as 3, 4 and 4 separated by single spaces, e.g.
 * 12345678901 shows as 123 4567 8901. One TextWatcher does all the work. onTextChanged works out
 * where the cursor should land and handles a deleted separator. afterTextChanged rewrites the text
 * with addSpace, places the cursor and notifies the listener. lastString keeps the last formatted
 * text, which getContent strips back to bare characters.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * 输入时自动增加空格
 */
open class SpaceEditText : AppCompatEditText {

    private val separator = ' '
    private val sepRegex = separator.toString().toRegex()
    private val maxLength = 13
    /**
     * Cursor target worked out in onTextChanged and applied in afterTextChanged once the text has
     * been rewritten.
     */
    private var selectPosition = 0
    /**
     * Last formatted text; it tells a deleted separator from a deleted character, and is null
     * after the field is emptied.
     */
    private var lastString: String? = null
    private var listener: TextChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr)

    init {
        initView()
    }

    private fun initView() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Skips cursor bookkeeping when several characters arrive at index 0 while the
                // cursor is at 0.
                if (start == 0 && count > 1 && selectionStart == 0) {
                    return
                }
                val str = text?.replace(sepRegex, "")
                if (str.isNullOrEmpty()) {
                    return
                }
                if (before > 0 && count == 0) {
                    //数字被删除，lastString 已经是上一次结果
                    selectPosition = start
                    if (lastString.isNullOrEmpty()) {
                        return
                    }
                    val lastTemp = lastString?.replace(sepRegex, "")
                    // Equal stripped text means only a space was removed. For example, backspacing
                    // over the space in 123 4 leaves 1234; the character at start - 1 is then
                    // removed from lastString, giving 12 4, and setText re-enters this watcher,
                    // which regroups it.
                    if (str == lastTemp) {
                        //删除的是分隔符，同时删除其前一个字符
                        selectPosition = start - 1
                        val sb = StringBuilder(lastString!!)
                        sb.deleteCharAt(selectPosition)
                        setText(sb.toString())
                    }
                } else {
                    // Typing at a separator index skips past the space that addSpace will insert:
                    // one character at start 3 of 123 gives 3 + 1 + 1 = 5, the end of 123 4.
                    selectPosition =
                        start + count + if (isOriginSeparationPosition(start)) 1 else 0
                }
            }

            override fun afterTextChanged(s: Editable) {
                val content = text?.toString()
                if (content.isNullOrEmpty()) {
                    listener?.textChange("")
                    lastString = null
                    return
                }

                val newString = addSpace(content)
                lastString = newString
                // The setText below re-enters this watcher; on that pass addSpace returns its
                // input unchanged, so this branch does not run again. The cursor is clamped to 13
                // and to the text length.
                if (newString != content) {
                    setText(newString)
                    val index =
                        if (selectPosition >= maxLength) maxLength else if (selectPosition > newString.length) newString.length else selectPosition
                    setSelection(index)
                }
                listener?.textChange(newString)
            }
        })
    }

    /**
     * @param content 输入的内容
     * @return 添加空格之后展示的内容
     */
    private fun addSpace(content: String): String {
        val result = content.replace(sepRegex, "")
        if (TextUtils.isEmpty(result)) return ""
        val sb = StringBuilder()
        val len = result.length
        for (i in 1..len) {
            sb.append(result[i - 1])
            if (isSimplySeparationPosition(i) && i != len) {
                //如果当前位置需要添加空格并且该字符不是末尾字符
                sb.append(separator)
            }
        }
        return sb.toString()
    }

    /**
     * 判断第 position 个字符后是否需要添加空格：3-4-？ 或者 3-？
     */
    private fun isSimplySeparationPosition(position: Int): Boolean {
        return position == 3 || position == 7
    }

    /**
     * 带空格的文本中分隔符所在位置：3、8
     */
    private fun isOriginSeparationPosition(position: Int) = position == 3 || position == 8

    fun setTextChangeListener(listener: TextChangeListener) {
        this.listener = listener
    }

    //获取输入框的内容，该内容是去掉空格
    fun getContent(): String {
        return lastString?.replace(sepRegex, "") ?: ""
    }

    interface TextChangeListener {
        fun textChange(text: String)
    }
}
