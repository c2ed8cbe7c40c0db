/*
 * Shows a feedback screen with a text field and a submit button. On click the text is read; empty
 * text shows a warning toast and stops, and any other text leads to a success toast.
 */
package com.dornetec.resplash.ui.about

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityReportBugBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.toast

class ReportBugActivity : BaseActivity(R.layout.activity_report_bug) {

    override val binding: ActivityReportBugBinding by viewBinding(CreateMethod.BIND)

    override val viewModel: BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar(R.id.toolbar) {
            title = getString(R.string.report_bug_title)
            setDisplayHomeAsUpEnabled(true)
        }


        binding.reportButton.setOnClickListener{

            val content:String = binding.reportEditText.text.toString()

            // Only an exactly empty string is caught; "  " passes this check and reaches the
            // delayed toast.
            if (content == "")
            {
                toast("请输入反馈内容")
                return@setOnClickListener;
            }

            // Only shows a confirmation after a delay; the content is not sent anywhere
            it.postDelayed(Runnable {
                toast("提交反馈成功")
            },1000)
        }
    }
}
