/*
 * Holds named int constants, each identifying one string by a distinct value, so code can refer to
 * strings by name rather than by raw number. The class has no state or behaviour beyond these
 * fields, and nothing can create an instance of it.
 */
package com.github.penfeizhou.animation.apng;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so it is reached only through its static fields.
 */
public final class R$string {
  /**
   * Each field is a static final int with a constant initializer, so Java copies the value into
   * any class that reads it; changing a value here requires recompiling those users.
   */
  public static final int abc_action_bar_home_description = 0x7f120001;

  public static final int abc_action_bar_up_description = 0x7f120002;

  public static final int abc_action_menu_overflow_description = 0x7f120003;

  public static final int abc_action_mode_done = 0x7f120004;

  public static final int abc_activity_chooser_view_see_all = 0x7f120005;

  public static final int abc_activitychooserview_choose_application = 0x7f120006;

  public static final int abc_capital_off = 0x7f120007;

  public static final int abc_capital_on = 0x7f120008;

  public static final int abc_menu_alt_shortcut_label = 0x7f120009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f12000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f12000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f12000c;

  public static final int abc_menu_function_shortcut_label = 0x7f12000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f12000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f12000f;

  public static final int abc_menu_space_shortcut_label = 0x7f120010;

  public static final int abc_menu_sym_shortcut_label = 0x7f120011;

  public static final int abc_prepend_shortcut_label = 0x7f120012;

  public static final int abc_search_hint = 0x7f120013;

  public static final int abc_searchview_description_clear = 0x7f120014;

  public static final int abc_searchview_description_query = 0x7f120015;

  public static final int abc_searchview_description_search = 0x7f120016;

  public static final int abc_searchview_description_submit = 0x7f120017;

  public static final int abc_searchview_description_voice = 0x7f120018;

  public static final int abc_shareactionprovider_share_with = 0x7f120019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f12001a;

  public static final int abc_toolbar_collapse_description = 0x7f12001b;

  /**
   * The values after the first run of fields are not contiguous with it, so code must not compute
   * one identifier from another by offset.
   */
  public static final int app_name = 0x7f120054;

  public static final int search_menu_title = 0x7f1205ac;

  public static final int status_bar_notification_info_overflow = 0x7f120645;

  /**
   * This is the only constructor, and it is private, which blocks instantiation from outside the
   * class.
   */
  private R$string() {
  }
}
