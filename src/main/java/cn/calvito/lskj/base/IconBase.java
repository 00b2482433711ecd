package cn.calvito.lskj.base;

/**
 * The two icons of an area or scene cell: normal and pressed (lit).
 */
public class IconBase {
    private int resId_normol;
    private int resId_press;

    public int getResId_normol() {
        return resId_normol;
    }

    public void setResId_normol(int resId_normol) {
        this.resId_normol = resId_normol;
    }

    public int getResId_press() {
        return resId_press;
    }

    public void setResId_press(int resId_press) {
        this.resId_press = resId_press;
    }
}
