/*
 * Holds two fixed link strings and two images that are loaded from the resources when the class is
 * first initialised.
 */
package jalribex;

import javax.microedition.lcdui.Image;

public final class Links
{

    public static final String storeLink = "http://store.turbospeedrace.example/";
    public static final String moreLink = "http://more.turbospeedrace.example/";
    public static Image menuImage = ImageUtil.load("/res/menu.png");
    public static Image hintImage = ImageUtil.load("/res/hint.png");
}
