/*
 * Lists the bottom-navigation destinations, pairing each menu item id with the fragment class
 * shown for it. MainActivity walks values() in declaration order to register fragments and to map
 * menu ids to tags.
 */
package cn.belrimex.app4parents.ui.main;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.ui.homework.HomeworkFragment;
import cn.belrimex.app4parents.ui.setting.SettingsFragment;
import cn.belrimex.app4parents.ui.sport.SportsFragment;
import cn.belrimex.app4parents.ui.sportstadium.SportStadiumFragment;

public enum NavigationItem {

  SPORTS(R.id.navigation_sports, SportsFragment.class),
  SPORT_STADIUM(R.id.navigation_sport_stadium, SportStadiumFragment.class),
  HOMEWORK(R.id.navigation_homework, HomeworkFragment.class),
  SETTINGS(R.id.navigation_settings, SettingsFragment.class);

  NavigationItem(int menuItemId, Class<? extends Fragment> clazz) {
    this.menuItemId = menuItemId;
    this.clazz = clazz;
  }

  int menuItemId;

  Class<? extends Fragment> clazz;

  public String tag() {
    // Example: SPORTS gives "fragment0#SportsFragment". The ordinal is part of the tag, so
    // reordering the constants changes the tags that restored fragments were saved under.
    return "fragment" + this.ordinal() + "#" + this.clazz.getSimpleName();
  }
}
