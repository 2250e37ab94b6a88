// Stand-in for NewbieGuide's GuidePage: the code only holds fields of this type and calls nothing on them.
package com.app.hubert.guide.model;

public class GuidePage {
}
