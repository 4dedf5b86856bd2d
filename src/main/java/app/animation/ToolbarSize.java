/*
 * Lists the toolbar and badge sizes. Each constant's IntSource picks a dp value from the device
 * class, tablet or big phone, and the constructor stores that value and its pixel conversion.
 * PlanetMasks uses the HOME_* pixel sizes as badge circle radii, and isHomeLayout singles out
 * those three constants.
 */
package app.animation;

import app.common.IntSource;
import app.ui.Settings2;

public enum ToolbarSize {
    DRAG(new IntSource(){
        @Override
        public int getCount()
        {
            // E.g. a tablet gets 56 dp, and any other device 40 dp.
            return Settings2.isTablet()?56:40;
        }
    }),
    NORMAL(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isTablet()?56:40;
        }
    }),
    CENTRAL(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isTablet()?76:57;
        }
    }),
    HOME_TABLET(new IntSource(){
        @Override
        public int getCount()
        {
            return 68;
        }
    }),
    HOME_PHONE_LAND(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isBigPhone()?51:44;
        }
    }),
    HOME_PHONE_VERT(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isBigPhone()?47:40;
        }
    }),
    MINI(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isBigPhone()?14:10;
        }
    }),
    EDIT_PREVIEW(new IntSource(){
        @Override
        public int getCount()
        {
            return Settings2.isBigPhone()?48:34;
        }
    });

    /**
     * Can still be asked for the current dp value, whereas dpSize and pxSize keep the answer from
     * construction.
     */
    public IntSource sizeProvider;
    public int dpSize;
    public int pxSize;

    /**
     * Sizes are computed once, when the enum is first touched. Settings2 must already know the
     * device class and density by then, and later changes never reach dpSize or pxSize.
     */
    ToolbarSize(IntSource isp)
    {
        this.sizeProvider = isp;
        this.dpSize = isp.getCount();
        this.pxSize = Settings2.dpToPxScaled(this.dpSize);
    }

    public boolean isHomeLayout()
    {
        // True only for the three HOME_* constants.
        return (this==HOME_TABLET || this==HOME_PHONE_VERT || this==HOME_PHONE_LAND);
    }
}
