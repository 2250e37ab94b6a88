/*
 * Drives Google Play in-app purchases for consumable products through one shared BillingClient. An
 * activity first calls connectWithActivity, which builds the client once and, after a successful
 * setup, replays purchases the user still owns; purchase then looks up the product and launches
 * the billing flow on the stored activity. Each purchased result, whether from onPurchasesUpdated
 * or from that replay, goes through handlePurchase to the server via UserApi.googlePay, and
 * processResult decides from the returned code whether to consume the token. The stored activity
 * is shared state used to launch flows and dismiss its loading dialog, and releaseActivity clears
 * it.
 */
package com.bribemex.kisslive.util

import cn.dranovel.simple_network_engine.other.DebugLog
import com.alibaba.fastjson.JSON
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.PayloadEntity
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespGooglePay
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil

/**
 * Receives purchase results from the client it builds, because setListener is passed this
 * instance.
 */
class GooglePayEngine : PurchasesUpdatedListener,
    com.android.billingclient.api.ConsumeResponseListener {

    companion object {
        /**
         * One process-wide instance, created on the first getInstance call under a lock so
         * concurrent first calls get the same object.
         */
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GooglePayEngine()
        }

        @JvmStatic
        fun getInstance() = lazyInstance
    }

    /**
     * Built once in connectWithActivity and null until then, so every billing call made before the
     * first connect does nothing through the safe calls.
     */
    private var billingClient: BillingClient? = null

    private var builder: BillingClient.Builder? = null
    /**
     * Activity that launches billing flows and owns the loading dialog; while it is null, flows
     * are not launched and dialogs are not dismissed.
     */
    private var myActivity: BaseActivity? = null
    /**
     * Last connection outcome: true after an OK setup, false after a failed setup or a
     * disconnection.
     */
    private var isConnect: Boolean = false

    fun connectWithActivity(activity: BaseActivity) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("YNHTJSGVIFTM", "_")
            DebugLog.e("YNHTJSGVIFTM", "connectWithActivity --> activity = ${activity::class.java.simpleName}")
        }
        myActivity = activity
        // The client is created only on the first call and uses the application context, so it
        // outlives any one activity; later calls only swap myActivity and start the connection
        // again.
        if (builder == null) {
            builder = BillingClient.newBuilder(activity.applicationContext).apply {
                billingClient = setListener(this@GooglePayEngine).enablePendingPurchases().build()
            }
        }

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isConnect = true
                    // The BillingClient is ready. You can query purchases here.
                    log("谷歌支付链接成功")
                    // Replays purchases that are still owned, such as ones whose consumption never
                    // finished, so they are verified and consumed now.
                    queryPurchases()
                } else {
                    isConnect = false
                }
            }

            override fun onBillingServiceDisconnected() {
                isConnect = false
            }
        })
    }

    fun releaseActivity(activity: BaseActivity) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("YNHTJSGVIFTM", "_")
            DebugLog.e("YNHTJSGVIFTM", "releaseActivity --> activity = ${activity::class.java.simpleName}")
        }
        // Only the activity currently served is cleared, so a finishing activity cannot drop a
        // newer one that connected after it.
        if (myActivity == activity) {
            DebugLog.e("YNHTJSGVIFTM", "要释放的Activity，是支付模块正在服务的Activity，释放 myActivity ++++")
            myActivity = null
        } else {
            DebugLog.e("YNHTJSGVIFTM", "要释放的Activity，不是支付模块正在服务的Activity，不释放 myActivity ----")
        }
    }

    private fun queryPurchases() {
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (list.isNotEmpty()) {
                    for (purchase in list) {
                        handlePurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * Only the PURCHASED state goes on to the server; pending purchases are ignored here until
     * their state changes.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val isAcknowledged = purchase.isAcknowledged
            val developerPayload = purchase.developerPayload
            val orderId = purchase.orderId
            val originalJson = purchase.originalJson
            val packageName = purchase.packageName
            val purchaseState = purchase.purchaseState
            val isAutoRenewing = purchase.isAutoRenewing
            val purchaseToken = purchase.purchaseToken
            val signature = purchase.signature
            val sku = purchase.skus[0]

            // The product id comes from the purchase's raw JSON; a missing key turns into the text
            // null through the string template below.
            val json = JSON.parseObject(originalJson)
            val productId = json["productId"]

            // 接下来向服务器验证凭据的有效性

            postServerGooglePay(packageName, "$productId", purchaseToken)
        }
    }

    /**
     * Callback for launchBillingFlow results; for example, ITEM_ALREADY_OWNED follows an earlier
     * purchase of the same product that was never consumed, and queryPurchases then sends that
     * purchase through handlePurchase to be verified and consumed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            toast(R.string.cancel)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases()
        } else {
            // Handle any other error codes.
            toast(R.string.google_pay_error)
        }
    }

    fun purchase(productId: String, serverOrderId: String) {
        getSkuList(productId, serverOrderId)
    }

    private fun getSkuList(productId: String, serverOrderId: String) {
        // The feature check picks the query API: an OK response selects the product-details API,
        // while any other response or a null client selects the older SkuDetails API.
        val billingResult = billingClient?.isFeatureSupported("bbb")
        val newApi = (billingResult?.responseCode == BillingClient.BillingResponseCode.OK)
        if (newApi) {
            val products =
                listOf(
                    Product.newBuilder()
                    .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()
            )
            val response =
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
            // The response code is not checked; each returned product launches its own flow, and
            // an empty list launches nothing.
            billingClient?.queryProductDetailsAsync(response) { _, productDetailsList ->
                productDetailsList.forEach {
                    val plist = listOf(
                        ProductDetailsParams.newBuilder().setProductDetails(it).build()
                    )
                    val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(plist)

                    val userId = UserAccountProvider.instance().getUserId() ?: ""
                    val flowParams = builder.setObfuscatedAccountId(userId).setObfuscatedProfileId(serverOrderId).build()
                    myActivity?.let { baseActivity ->
                        billingClient?.launchBillingFlow(baseActivity, flowParams)
                    }
                }
            }
        } else {
            val skuList = ArrayList<String>()
            skuList.add(productId)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            // query sku
            billingClient?.querySkuDetailsAsync(params.build()) { billingResul, skuDetailsList ->
                if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    for (skuDetail in skuDetailsList) {
                        val payloadEntity = PayloadEntity()
                        val userId = UserAccountProvider.instance().getUserId() ?: ""
                        payloadEntity.userId = userId
                        payloadEntity.orderId = serverOrderId
                        payloadEntity.productId = productId
                        val flowParamsBuilder =
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetail)
                        val userIds = UserAccountProvider.instance().getUserId() ?: ""
                        val billingFlowParams = flowParamsBuilder.setObfuscatedAccountId(userIds).setObfuscatedProfileId(serverOrderId).build()
                        myActivity?.let { baseActivity ->
                            billingClient?.launchBillingFlow(baseActivity, billingFlowParams)
                        }
                    }
                } else {
                    toast(R.string.net_error)
                    myActivity?.dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Error paths show a toast and close the loading dialog, while the success path hands the
     * server's result code to processResult.
     */
    private fun postServerGooglePay(packageName: String, productId: String, token: String) {
        UserApi.googlePay(packageName, productId, token).subscribe(object :
            DefaultSubscriber<RespGooglePay>() {
            override fun onSuccess(resp: RespGooglePay?) {
                // A null response or a null code is handled like a network failure.
                resp?.code?.let {
                    processResult(productId = productId, purchaseToken = token, code = it)
                } ?: onNetError(null)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toast(message)
                myActivity?.dismissLoadingDialog()
            }

            override fun onNetError(msg: String?) {
                toast(R.string.net_error)
                myActivity?.dismissLoadingDialog()
            }
        })
    }

    /**
     * The server code decides consumption: 21000 and 29001 show success and consume, 29002 and
     * 29005 show an error but still consume, and any other code only shows an error, so the
     * purchase stays owned and the next queryPurchases sends it again.
     */
    private fun processResult(productId: String, purchaseToken: String, code: String) {
        when (code) {
            "21000" -> {
                toast(R.string.pay_success)
                // Consuming runs on an IO coroutine and makes the same product buyable again.
                CoroutinesUtil.launchIO {
                    val consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                    billingClient?.consumeAsync(consumeParams, acknowledgePurchaseResponseListener)
                }
            }
            "29002","29005" -> {
                toast(R.string.pay_error)
                CoroutinesUtil.launchIO {
                    val consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                    billingClient?.consumeAsync(consumeParams, acknowledgePurchaseResponseListener)
                }
            }
            "29001" -> {
                toast(R.string.pay_success)
                CoroutinesUtil.launchIO {
                    val consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                    billingClient?.consumeAsync(consumeParams, acknowledgePurchaseResponseListener)
                }
            }
            else -> {
                toast(R.string.pay_error)
            }
        }
    }

    override fun onConsumeResponse(p0: BillingResult, p1: String) {
    }

    /**
     * Passed to every consumeAsync call in processResult; consume results are not acted on.
     */
    private val acknowledgePurchaseResponseListener = ConsumeResponseListener { _, _ ->
    }
}
