/*
 * Builds the assignment page's menus from the request attribute "button_commands", a map from a
 * label key to a string array holding an action name first and an enabled flag second. Each entry
 * is sorted into one of three lists: the main menu, a right-hand list for the quit actions, and a
 * list for help. The lists are always placed in the tile context under "menu", "menu_rhs" and
 * "menu_chs", with "assignmentMenu" set to true, even when the attribute is absent and all three
 * are empty.
 */
package com.tallezo.mapleta.layout.tiles;

import com.tallezo.mapleta.layout.bean.MenuItem;
import com.tallezo.mapleta.session.Role;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;

/**
 * Implementation of <strong>MenuController</strong> that creates the Assignment page menu.
 */
public class AssignmentMenuController extends MenuController {
    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception {

        List<MenuItem> menu = new ArrayList<MenuItem>();
        List<MenuItem> menu_rhs = new ArrayList<MenuItem>();
        List<MenuItem> menu_chs = new ArrayList<MenuItem>();

        // Without this attribute no items are built, but the three empty lists are still published
        // below.
        Object buttonCommands = request.getAttribute("button_commands");
        if (buttonCommands != null) {
            @SuppressWarnings({"unchecked"})
            LinkedHashMap<String, String[]> actions = (LinkedHashMap) buttonCommands;
            // build up the menu from the commands and properties
            for (Map.Entry<String, String[]> entry : actions.entrySet()) {
                // Each value array needs at least one element; every action other than goto and
                // hint also reads a second element, the enabled flag.
                String action = entry.getValue()[0];
                if (action.equals("goto")) {
                    menu.add(buildQuestionMenu());
                } else if (action.equals("hint")) {
                    menu.add(buildHintMenu(request));
                } else {
                    String action_link = "javascript:doAction('" + action + "');";
                    // Boolean.valueOf gives true only for "true" in any case, so "TRUE" enables
                    // the item while "yes", "1" or null disable it.
                    boolean disabled = !Boolean.valueOf(entry.getValue()[1]);
                    if (action.equals("help")) {
                        // Help ignores both the entry's key and its flag and takes the student
                        // help item.
                        menu_chs.add(getHelpMenu(Role.STUDENT));
                    } else if (action.equals("quit_save") || action.equals("quit_save_mastery")) {
                        // Quit items keep their link even when disabled, unlike the branch below.
                        menu_rhs.add(new MenuItem(entry.getKey(), action_link, disabled));
                    } else {
                        if (!disabled) {
                            menu.add(new MenuItem(entry.getKey(), action_link, disabled));
                        } else {
                            // A disabled item is built without a link.
                            menu.add(new MenuItem(entry.getKey(), disabled));
                        }
                    }
                }
            }
        }

        tileContext.putAttribute("menu", menu);
        tileContext.putAttribute("menu_rhs", menu_rhs);
        tileContext.putAttribute("menu_chs", menu_chs);
        tileContext.putAttribute("assignmentMenu", true);
    }

    private MenuItem buildQuestionMenu() {
        // The goto item is always enabled, and its single placeholder sub-item is always disabled.
        MenuItem menu = new MenuItem("MenuItem.actions.assignment.goto", false);
        menu.addSubItem(new MenuItem("MenuItem.actions.assignment.question_items", true));
        return menu;
    }

    private MenuItem buildHintMenu(HttpServletRequest request) {
        // Hint is enabled only when the request carries a "hintDescription" attribute.
        boolean disabled = (request.getAttribute("hintDescription") == null);
        MenuItem menu = new MenuItem("MenuItem.actions.assignment.hint", disabled);
        menu.addSubItem(new MenuItem("MenuItem.actions.assignment.hint_items", true));
        return menu;
    }

}
