// Stand-in for NewbieGuide's Controller: the code only holds fields of this type and calls nothing on them.
package com.app.hubert.guide.core;

public class Controller {
}
