package com.bribemex.kisslive.ui.adapter

import v4.SectionItem

/**
 * Each section item carries toolId next to the header flag and text.
 */
class RoomToolSection(isHeader: Boolean, header: String, val toolId: Int) : SectionItem<RoomToolSection>(isHeader, header)
