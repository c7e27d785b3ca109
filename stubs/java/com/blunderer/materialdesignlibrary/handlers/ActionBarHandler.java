// Stand-in for blunderer materialdesignlibrary's ActionBarHandler (UI library, not served here).
package com.blunderer.materialdesignlibrary.handlers;

public abstract class ActionBarHandler {
}
