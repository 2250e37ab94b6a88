/*
 * A section list entry made of a header flag, header text and a numeric tool id.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.entity.SectionEntity

class RoomToolSection(isHeader: Boolean, header: String, val toolId: Int) : SectionEntity<RoomToolSection>(isHeader, header)
