package com.ixdebex.main.showcase.showcaseview;

/**
 * Platform version checks of the tips; the wizard keeps one.
 */
public class ApiUtils {
}
