/*
 * Runs a two-step account deletion flow: a confirm panel that shows whether the blocking
 * conditions are cleared, then a reason panel with radio choices, optional free text and up to
 * three pictures. The view model's logoutCondition colours the two conditions and enables Next,
 * and Next swaps the panels. Commit opens a confirm dialog that is built on first use; its
 * positive button passes the reason type, text and imagePath to submitLogoutAccount. When logoutSu
 * emits, loginAgain is called, and Back on the reason panel returns to the confirm panel instead
 * of leaving.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.LogoutAccountViewModel
import org.velsatia.eticket.widget.ItemInfoView

class LogOutAccountActivity : PicturesActivity<LogoutAccountViewModel>() {


    override fun providerToolbar() = findViewById<Toolbar>(R.id.top_toolbar)

    override fun providerViewModel() = LogoutAccountViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nothing in onCreate enables tv_next; only the logoutCondition observer in subscribeUi
        // does that.
        mViewModel?.checkCanLogout()
    }

    // 拨打电话
    private fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; any
        // exception, such as no app to handle the intent, is swallowed, so the tap just does
        // nothing.
        try {
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:$phoneNum")
            )
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    override fun initWidget() {
        // One listener serves all four views by comparing the clicked view against each
        // findViewById result.
        val clickListener = View.OnClickListener {
            when (it) {
                findViewById<TextView>(R.id.tv_next) -> {
                    uploadClickEvent("账户管理_注销账号_下一步_click", "logout_account_next")
                    sendStatistics("logout_account_next")

                    showReasonLayout()
                }

                findViewById<TextView>(R.id.tv_commit) -> {
                    uploadClickEvent("账户管理_注销账号_注销原因_提交_click", "logout_account_reason")
                    sendStatistics("logout_account_reason")

                    showConfirmDialog()
                }

                findViewById<LinearLayout>(R.id.ll_select_image) -> {
                    selectImage()
                }

                findViewById<ItemInfoView>(R.id.item_ticket_hot_line) -> {
                    callPhone("4000000000")
                }
            }
        }
        setOnClickListener(
            findViewById<TextView>(R.id.tv_next),
            findViewById<TextView>(R.id.tv_commit),
            findViewById<LinearLayout>(R.id.ll_select_image),
            findViewById<ItemInfoView>(R.id.item_ticket_hot_line),
            listener = clickListener
        )

        // The length filter caps typing and pasting at mMaxNum characters, which is 200.
        findViewById<AppCompatEditText>(R.id.et_reason).filters =
            arrayOf(InputFilter.LengthFilter(mMaxNum))

        findViewById<AppCompatEditText>(R.id.et_reason)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Shows the live character count, so 0 for empty or null text; longer text is cut
                // to its first mMaxNum characters, and that setText runs this watcher again with a
                // length of 200.
                override fun afterTextChanged(s: Editable?) {
                    if (s == null || s.isEmpty()) {
                        findViewById<TextView>(R.id.tv_character_account).text = "0"
                    } else {
                        val inputSize = s.length
                        findViewById<TextView>(R.id.tv_character_account).text = "$inputSize"

                        if (inputSize > mMaxNum) {
                            findViewById<AppCompatEditText>(R.id.et_reason).setText(
                                findViewById<AppCompatEditText>(R.id.et_reason).text.toString()
                                    .subSequence(0, mMaxNum)
                            )
                        }
                    }
                }

            })

        // Any checked radio button enables Commit, so it stays disabled until the user picks a
        // reason and mReasonType stays 0 until then.
        findViewById<RadioGroup>(R.id.rg_reason).setOnCheckedChangeListener { _, checkedId ->
            findViewById<TextView>(R.id.tv_commit).isEnabled = true
            // Any id other than the first two maps to 3, and only type 3 sends the typed text on
            // submit.
            mReasonType = when (checkedId) {
                R.id.rb_do_not_use -> {
                    1
                }
                R.id.rb_register_new -> {
                    2
                }
                else -> {
                    3
                }
            }

            // The free-text box is shown only for the other-reason button and is hidden again when
            // another button is picked.
            findViewById<LinearLayout>(R.id.ll_input_reason).visibility =
                (checkedId == R.id.rb_other_reason).thenWithReturn { View.VISIBLE } elseWithReturn { View.GONE }
        }

    }

    /**
     * Set by the radio group listener and read when the confirm dialog's positive button is
     * pressed.
     */
    private var mReasonType = 0
    private val mMaxNum = 200

    private fun showConfirmDialog() {
        // show must come before getButton, since an AlertDialog creates its buttons only when it
        // is shown and getButton returns null before that.
        mConfirmDialog.show()
        mConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(this, R.color.black))
        mConfirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(this, R.color.black))
    }


    /**
     * Built lazily on the first Commit and reused after that, so its listeners read mReasonType
     * and the text field when pressed, not when built.
     */
    private val mConfirmDialog: AlertDialog by lazy {
        createNormalDialog(this,
            R.string.notes_for_cancellation,
            R.string.notes_for_cancellation_content,
            R.string.think_again,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            },
            R.string.confirm_logout,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()

                sendStatistics("logout_account")

                // imagePath comes from the parent activity, and the text is sent only when the
                // reason type is 3, otherwise an empty string.
                mViewModel?.apply {
                    submitLogoutAccount(
                        mReasonType,
                        (mReasonType == 3).thenWithReturn {
                            findViewById<AppCompatEditText>(R.id.et_reason).text.toString()
                        } elseWithReturn { "" }, imagePath
                    )
                }
            },
            false,
            false
        )
    }

    override fun onBackPressed() {
        // Back from the reason panel moves to the confirm panel; from the confirm panel it behaves
        // as normal.
        if (findViewById<ConstraintLayout>(R.id.cl_reason).visibility == View.VISIBLE) {
            showConfirmLayout()
        } else {
            super.onBackPressed()
        }
    }

    private fun showReasonLayout() {
        findViewById<ConstraintLayout>(R.id.cl_confirm).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_reason).visibility = View.VISIBLE
    }

    private fun showConfirmLayout() {
        findViewById<ConstraintLayout>(R.id.cl_confirm).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_reason).visibility = View.GONE
    }

    /**
     * Called by the parent activity with the path of each picked picture.
     */
    override fun selectedImage(imagePath: String) {
        addImage(imagePath)
    }

    private fun addImage(imagePath: String) {
        // The visibility is chosen from the child count before the new view is added: with two
        // children already present, the new one makes three, matching maxImageSize, so the picker
        // is hidden.
        findViewById<LinearLayout>(R.id.ll_select_image).visibility =
            (findViewById<LinearLayout>(R.id.ll_images).childCount == 2).thenWithReturn { View.GONE } elseWithReturn { View.VISIBLE }

        // The hint is hidden for good once any picture is added; deleting pictures does not show
        // it again.
        findViewById<TextView>(R.id.tv_add_images).visibility = View.GONE

        val picView = layoutInflater.inflate(R.layout.item_select_image, null)
        val ivPicture = picView.findViewById<ImageView>(R.id.item_select_image)
        picView.findViewById<ImageView>(R.id.item_delete).apply {
            // Deleting removes this thumbnail and its path, and always shows the picker again,
            // since the count has dropped below the limit.
            setOnClickListener {
                findViewById<LinearLayout>(R.id.ll_images).removeView(picView)
                deleteImage(imagePath)

                findViewById<LinearLayout>(R.id.ll_select_image).visibility = View.VISIBLE
            }
        }
        // Each thumbnail is 80dp square with a 16dp left margin, and the inflated view is given
        // these layout params here because it was inflated without a parent.
        findViewById<LinearLayout>(R.id.ll_images).addView(
            picView,
            LinearLayout.LayoutParams(
                80.dpToPx(),
                80.dpToPx()
            ).apply {
                leftMargin = 16.dpToPx()
            }
        )

        // The picture is loaded into the thumbnail with rounded corners of 16dp.
        MyAppGlideModule.loadRoundImage(
            this@LogOutAccountActivity,
            imagePath,
            16.dpToPx(),
            ivPicture
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.apply {
            logoutCondition.observe(this@LogOutAccountActivity, Observer {
                // The map must hold both keys, otherwise the !! throws; true means that condition
                // still blocks deletion.
                val notCompleteRecords = it["notCompleteRecords"]!!
                val notRemovePayMethod = it["notRemovePayMethod"]!!

                // A blocking condition gets the red clear icon and red text, and a cleared one
                // gets the green tick and normal text.
                findViewById<AppCompatTextView>(R.id.tv_condition_account).apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        notCompleteRecords
                            .thenWithReturn { R.drawable.svg_red_clear } elseWithReturn { R.drawable.svg_green_tick },
                        0,
                        0,
                        0
                    )

                    setTextColor(
                        ContextCompat.getColor(
                            this@LogOutAccountActivity,
                            notCompleteRecords.thenWithReturn { R.color.redFB3E3E } elseWithReturn { R.color.text4E4E4E }
                        )
                    )
                }

                findViewById<AppCompatTextView>(R.id.tv_condition_payment_method).apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        notRemovePayMethod
                            .thenWithReturn { R.drawable.svg_red_clear } elseWithReturn { R.drawable.svg_green_tick },
                        0,
                        0,
                        0
                    )

                    setTextColor(
                        ContextCompat.getColor(
                            this@LogOutAccountActivity,
                            notRemovePayMethod.thenWithReturn { R.color.redFB3E3E } elseWithReturn { R.color.text4E4E4E }
                        )
                    )
                }

                // Only allow the next step when no blocking condition remains
                if (!notCompleteRecords && !notRemovePayMethod) {
                    // Next is only ever enabled here and never disabled again, so a later emission
                    // with a blocking condition leaves it enabled.
                    findViewById<TextView>(R.id.tv_next).isEnabled = true
                }
            })

            logoutSu.observe(this@LogOutAccountActivity, Observer {
                // After a successful deletion the user is sent to log in again.
                loginAgain()
            })
        }
    }

    /**
     * The limit of three pictures that the two-children check in addImage is kept in step with.
     */
    override fun maxImageSize() = 3

    override fun providerLayoutId() = R.layout.activity_logout

    override fun providerTitle() = R.string.logout_account

    override fun setHomeAsUpEnabled() = true
}
