/*
 * Declares no event handlers, so registering it handles no events.
 */
package com.ixbelia.gemplugin.listeners;

import org.bukkit.event.Listener;

public class RestrictionsListener implements Listener {}
