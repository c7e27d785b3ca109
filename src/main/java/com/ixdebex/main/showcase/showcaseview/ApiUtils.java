package com.ixdebex.main.showcase.showcaseview;

/**
 * Platform-version helper of the showcase views; the wizard only holds one.
 */
public class ApiUtils {
}
