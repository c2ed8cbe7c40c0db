package com.dornetec.resplash.ui.donation

import com.dornetec.resplash.ui.pay.alipay.AlipayActivity

/** The donate / VIP screen is the pay screen (Alipay and WeChat pay). */
typealias DonationActivity = AlipayActivity
