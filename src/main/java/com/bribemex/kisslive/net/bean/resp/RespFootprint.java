/*
 * Holds one public list of footprint entries from a response.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.FootprintEntity;

import java.util.List;

public class RespFootprint {

	public List<FootprintEntity> footPrintList;
}
