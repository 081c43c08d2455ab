/*
 * Base for menu-building tile controllers; it supplies a help entry that subclasses can add to
 * their menus.
 */
package com.tallezo.mapleta.layout.tiles;

import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.layout.bean.MenuItem;
import com.tallezo.mapleta.session.Role;

import org.apache.struts.tiles.ControllerSupport;

/**
 * Base of the tile controllers that build page menus.
 */
public class MenuController extends ControllerSupport {

    protected MenuItem getHelpMenu(Role role) {
        // The role name is lower-cased, so Role.STUDENT reaches getHelp as 'student', followed by
        // the server URL.
        return new MenuItem("MenuItem.actions.assignment.help", "javascript:getHelp('" + role.name().toLowerCase()
                + "','" + GatewayService.getServerURL() + "');", false);
    }
}
