/*
 * Static integer constants name string resources for app bar, action mode, menu shortcut, search
 * view, share and toolbar text; callers pass one to an Android resource lookup such as
 * Resources.getString to get the text.
 */
package androidx.appcompat;

/**
 * Every field is a compile-time constant, so Java inlines its value into reading code; a changed
 * value reaches those callers only after they are recompiled.
 */
public final class R$string {
  public static final int abc_action_bar_home_description = 2131886081;
  
  public static final int abc_action_bar_up_description = 2131886082;
  
  public static final int abc_action_menu_overflow_description = 2131886083;
  
  public static final int abc_action_mode_done = 2131886084;
  
  public static final int abc_activity_chooser_view_see_all = 2131886085;
  
  public static final int abc_activitychooserview_choose_application = 2131886086;
  
  public static final int abc_capital_off = 2131886087;
  
  public static final int abc_capital_on = 2131886088;
  
  /**
   * Shortcut labels, one id per modifier or special key, continuing the run of values one apart
   * from 2131886081 through 2131886107.
   */
  public static final int abc_menu_alt_shortcut_label = 2131886089;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131886090;
  
  public static final int abc_menu_delete_shortcut_label = 2131886091;
  
  public static final int abc_menu_enter_shortcut_label = 2131886092;
  
  public static final int abc_menu_function_shortcut_label = 2131886093;
  
  public static final int abc_menu_meta_shortcut_label = 2131886094;
  
  public static final int abc_menu_shift_shortcut_label = 2131886095;
  
  public static final int abc_menu_space_shortcut_label = 2131886096;
  
  public static final int abc_menu_sym_shortcut_label = 2131886097;
  
  public static final int abc_prepend_shortcut_label = 2131886098;
  
  public static final int abc_search_hint = 2131886099;
  
  public static final int abc_searchview_description_clear = 2131886100;
  
  public static final int abc_searchview_description_query = 2131886101;
  
  public static final int abc_searchview_description_search = 2131886102;
  
  public static final int abc_searchview_description_submit = 2131886103;
  
  public static final int abc_searchview_description_voice = 2131886104;
  
  public static final int abc_shareactionprovider_share_with = 2131886105;
  
  public static final int abc_shareactionprovider_share_with_application = 2131886106;
  
  public static final int abc_toolbar_collapse_description = 2131886107;
  
  /**
   * Sits outside that run, so its value cannot be inferred from its neighbours.
   */
  public static final int search_menu_title = 2131887532;
  
  /**
   * Private constructor blocks instantiation, leaving only the static fields to read.
   */
  private R$string() {}
}
