// Stand-in for MaterialTabs (it.neokree:MaterialTabs, not served by a Maven registry): tab callbacks.
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
