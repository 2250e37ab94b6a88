// Stand-in for NewbieGuide's HighlightOptions: the code only holds fields of this type and calls nothing on them.
package com.app.hubert.guide.model;

public class HighlightOptions {
}
