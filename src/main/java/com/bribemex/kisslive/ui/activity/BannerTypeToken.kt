/*
 * Subclasses Gson's TypeToken to capture the BannerEntity type for deserialization.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.model.BannerEntity
import com.google.gson.reflect.TypeToken

class BannerTypeToken : TypeToken<BannerEntity>()
