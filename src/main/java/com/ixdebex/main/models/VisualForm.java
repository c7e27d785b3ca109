/*
 * Holds a pill shape and a list of hex colour strings. The string constructor splits a '+'-joined
 * colour list and maps each name through colorTranslate; the list constructor keeps the given list
 * as is.
 */
package com.ixdebex.main.models;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class VisualForm {
    public String Shape = "";
    public ArrayList<String> Colors = null;

    public VisualForm(String Shape, String Colors) {
        this.Shape = Shape;

        // Pattern.quote is needed because '+' is a regex quantifier. For example, "red+White"
        // becomes "#F15B40" and "#FFFFFF". split returns at least one element, so this constructor
        // always creates Colors, and a null Colors argument throws.
        String[] clrs = Colors.split(Pattern.quote("+"));
        if (clrs != null && clrs.length > 0) {
            this.Colors = new ArrayList<String>();
            for (String c : clrs) {
                this.Colors.add(colorTranslate(c));
            }
        }

    }
    public VisualForm (String Shape, ArrayList<String> Colors) {
        this.Shape = Shape;
        this.Colors = Colors;
    }

    /**
     * Matching ignores case; any unknown name, including an empty one, falls back to white
     * "#FFFFFF".
     */
    public String colorTranslate(String col){
        String outColor = "#FFFFFF";
        if (col.toLowerCase().equals("red")) outColor = "#F15B40";
        if (col.toLowerCase().equals("blue")) outColor = "#03A9F4";
        if (col.toLowerCase().equals("yellow")) outColor = "#ffff00";
        if (col.toLowerCase().equals("brown")) outColor = "#8b4513";
        if (col.toLowerCase().equals("green")) outColor = "#4CAF50";
        if (col.toLowerCase().equals("orange")) outColor = "#FF9105";
        if (col.toLowerCase().equals("turq")) outColor = "#1CB5AC";
        if (col.toLowerCase().equals("white")) outColor = "#FFFFFF";
        if (col.toLowerCase().equals("pink")) outColor = "#ff3ff2";

        return outColor;
    }
}
