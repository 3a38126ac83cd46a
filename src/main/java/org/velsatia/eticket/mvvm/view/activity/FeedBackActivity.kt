/*
 * Collects a rider's feedback: a type chosen by radio buttons, an 11-digit phone number, a reason
 * of up to 200 characters, a station picked on a separate query screen, and up to three images.
 * The station comes back through onActivityResult, and images arrive through selectedImage from
 * PicturesActivity. The two text watchers and the station result each recompute the same enable
 * rule for the commit button. When the view model's feedBackResult emits true, the form is swapped
 * for a completion panel.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.activity_feed_back.*

import org.velsatia.eticket.R
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.FeedBackViewModel

@Suppress("DEPRECATION")
class FeedBackActivity : PicturesActivity<FeedBackViewModel>() {

    /**
     * Stays null until a station is returned with request code 0; the commit button is only
     * enabled by the code below while it is non-null.
     */
    private var mStation: Station? = null
    // 1: rb_has_problem is checked, 2: rb_recommendations is checked
    private var mRecommendationsType: Int = 1
    /**
     * Enforced by the LengthFilter on et_reason and shown in the character counter.
     */
    private val mMaxNum: Int = 200

    /**
     * Image picking is done by PicturesActivity; this override only adds a thumbnail for the
     * returned path.
     */
    override fun selectedImage(imagePath: String) {
        addImage(imagePath)
    }

    /**
     * Matches addImage, which hides the add button when the third thumbnail is added.
     */
    override fun maxImageSize(): Int {
        return 3
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun providerTitle(): Int {
        return R.string.menu_feedback
    }

    override fun providerToolbar(): Toolbar? {
        return findViewById(R.id.top_toolbar)
    }

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun providerViewModel(): Class<FeedBackViewModel> {
        return FeedBackViewModel::class.java
    }

    /**
     * The display label and key passed to the base class for stay-time reporting.
     */
    override fun uploadStayTime(): Pair<String, String> {
        return Pair("意见反馈", "feed_back")
    }

    /**
     * Wires the click handlers, the feedback-type radio group and the input watchers that decide
     * whether tv_commit is enabled.
     */
    override fun initWidget() {
        val clickListener = View.OnClickListener {
            when (it) {
                cl_station -> {
                    uploadClickEvent("意见反馈_站点选择_click", "feed_back_site")
                    // Request code 0 must match the check in onActivityResult, or the chosen
                    // station is ignored.
                    StationQueryArgs(false, showAroundStations = true, null, null, 2)
                        .launch(activity = this, requestCode = 0)
                }

                tv_commit -> {
                    // mStation is force-unwrapped, so this path relies on the button staying
                    // disabled until a station has been picked.
                    mViewModel?.feedBack(
                        mRecommendationsType,
                        et_phone_num.text.toString(),
                        et_reason.text.toString(),
                        mStation!!,
                        imagePath
                    )
                }

                ll_select_image -> {
                    uploadClickEvent("意见反馈_添加图片_click", "feed_back_image")
                    selectImage()
                }
                tv_completed -> {
                    finish()
                }
            }
        }
        // One shared listener dispatches on the clicked view's identity.
        setOnClickListener(
            cl_station, tv_commit, ll_select_image, tv_completed,
            listener = clickListener
        )
        rg_recommendations.setOnCheckedChangeListener { _, checkedId ->
            uploadClickEvent("意见反馈_意见类型_click", "feed_back_type")
            // The checked button is highlighted in text_yellow and the other is reset; any unknown
            // id falls back to type 1 without recoloring.
            mRecommendationsType = when (checkedId) {
                R.id.rb_has_problem -> {
                    setRadioBtnColor(
                        R.color.text_yellow,
                        R.color.text333333
                    )
                    1
                }

                R.id.rb_recommendations -> {
                    setRadioBtnColor(
                        R.color.text333333,
                        R.color.text_yellow
                    )
                    2
                }
                else -> 1
            }
        }
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enabled only when the phone text is non-empty, the reason is non-empty, the
                // phone is exactly 11 characters and a station is set; for example, 10 digits with
                // a reason and a station still gives false.
                tv_commit.isEnabled = s.isNullOrEmpty()
                    .thenWithReturn { false }.elseWithReturn {
                        et_reason.text.toString().isEmpty()
                            .thenWithReturn { false }.elseWithReturn {
                                s!!.length == 11 && mStation != null
                            }
                    }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The filter blocks input past 200 characters, so the trim step below only acts if longer
        // text gets past it.
        et_reason.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mMaxNum))
        et_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isTextEmpty = s.isNullOrEmpty()
                if (isTextEmpty) {
                    tv_commit.isEnabled = false
                    // The counter shows the current length, for example "57" after 57 characters.
                    tv_character_account.text = "0"
                }
                if (!isTextEmpty) {
                    // This is the same rule the phone watcher applies, seen from the reason field:
                    // phone length exactly 11 and a station chosen.
                    tv_commit.isEnabled = when {
                        et_phone_num.text.toString().length != 11 -> false
                        mStation == null -> false
                        else -> true
                    }
                    val length = s!!.length
                    tv_character_account.text = length.toString()
                    // Trims to the first 200 characters; setText fires this watcher again with the
                    // shorter text.
                    if (length > mMaxNum) {
                        et_reason.setText(et_reason.text.toString().subSequence(0, 200))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Adds a thumbnail for imagePath to ll_images and wires its delete button.
     */
    private fun addImage(imagePath: String) {
        // The count is taken before the new view is added: with two thumbnails already shown,
        // adding the third hides the picker.
        ll_select_image.visibility = ll_images.childCount.equals(2)
            .thenWithReturn { View.GONE }
            .elseWithReturn { View.VISIBLE }.toInt()
        tv_add_images.visibility = View.GONE
        val imageLayout = layoutInflater.inflate(R.layout.item_select_image, null)
        val imageView = imageLayout.findViewById<ImageView>(R.id.item_select_image)
        // Removes the thumbnail and its path from the base class's list, then shows the picker
        // again, since the count is now below three.
        imageLayout.findViewById<ImageView>(R.id.item_delete).setOnClickListener {
            ll_images.removeView(imageLayout)
            deleteImage(imagePath)
            ll_select_image.visibility = View.VISIBLE
        }
        ll_images.addView(
            imageLayout,
            LinearLayout.LayoutParams(80.dpToPx(), 80.dpToPx())
                .apply { leftMargin = 16.dpToPx() }
        )
        // Loads the image with 16dp rounded corners into the 80x80dp slot.
        MyAppGlideModule.loadRoundImage(this, imagePath, 16.dpToPx(), imageView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the station query launched with request code 0 is handled; cancelled results leave
        // mStation unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (data != null) {
                // The result intent must hold a Serializable Station under "station".
                mStation = data.getSerializableExtra("station") as Station
                mStation?.let {
                    logI("意见反馈选择的站点:$it", "station")
                    tv_station.text = it.stationName
                    tv_line_num.text = it.lineName
                    // Picks a line-colored background from lineNo; unlisted codes pass 0, which
                    // removes the background.
                    tv_line_num.setBackgroundResource(
                        when (it.lineNo) {
                            "01" -> {
                                R.drawable.bg_station_one
                            }
                            "02" -> {
                                R.drawable.bg_station_two
                            }
                            "05" -> {
                                R.drawable.bg_station_five
                            }
                            "09" -> {
                                R.drawable.bg_station_nine
                            }
                            "14" -> {
                                R.drawable.bg_station_fourteen
                            }
                            "60" -> {
                                R.drawable.bg_station_suburban_line
                            }
                            else -> {
                                0
                            }
                        }
                    )
                    tv_station.setTextColor(ContextCompat.getColor(this, R.color.text333333))
                    // Re-evaluates the commit rule now that a station is set: phone length 11 and
                    // a non-empty reason.
                    tv_commit.isEnabled = if (et_phone_num.text.toString().length == 11) {
                        et_reason.text.toString().isNotEmpty()
                    } else false
                }
            }
        }
    }

    /**
     * Sets each radio button's text color from a color resource.
     */
    private fun setRadioBtnColor(@ColorRes rbHasProblem: Int, @ColorRes rbRecommendations: Int) {
        rb_has_problem.setTextColor(ContextCompat.getColor(this, rbHasProblem))
        rb_recommendations.setTextColor(ContextCompat.getColor(this, rbRecommendations))
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.let {
            // Only a true result changes the screen; false leaves the form as it is so the user
            // can retry.
            it.feedBackResult.observe(this, Observer { isSuccess ->
                if (isSuccess) {
                    showSuLayout()
                }
            })

        }
    }

    /**
     * Hides the scrolling form and shows the completion panel, whose tv_completed button closes
     * the screen.
     */
    private fun showSuLayout() {
        sv_content.visibility = View.GONE
        ll_completed.visibility = View.VISIBLE
    }
}
