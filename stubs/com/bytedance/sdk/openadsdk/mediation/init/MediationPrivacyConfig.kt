// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
// (not served): the app only subclasses it. See stubs/com/bytedance/sdk/openadsdk/TTAdSdk.kt.
package com.bytedance.sdk.openadsdk.mediation.init

abstract class MediationPrivacyConfig
