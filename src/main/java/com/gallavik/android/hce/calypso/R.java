package com.gallavik.android.hce.calypso;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int centerColor = 2130968648;
        public static final int centerX = 2130968649;
        public static final int centerY = 2130968650;
        public static final int endColor = 2130968710;
        public static final int gradientRadiusWidthPercent = 2130968727;
        public static final int src = 2130968820;
        public static final int startColor = 2130968822;
        public static final int typeface = 2130968877;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int ic_surpass_app_category_service_banner = 2131230832;
        public static final int ic_surpass_app_category_service_banner_svg = 2131230833;

        private drawable() {
        }
    }

    public static final class id {
        public static final int robotoBlack = 2131296432;
        public static final int robotoBlackItalic = 2131296433;
        public static final int robotoBold = 2131296434;
        public static final int robotoBoldCondensed = 2131296435;
        public static final int robotoBoldCondensedItalic = 2131296436;
        public static final int robotoBoldItalic = 2131296437;
        public static final int robotoCondensed = 2131296438;
        public static final int robotoCondensedItalic = 2131296439;
        public static final int robotoItalic = 2131296440;
        public static final int robotoLight = 2131296441;
        public static final int robotoLightItalic = 2131296442;
        public static final int robotoMedium = 2131296443;
        public static final int robotoMediumItalic = 2131296444;
        public static final int robotoRegular = 2131296445;
        public static final int robotoThin = 2131296446;
        public static final int robotoThinItalic = 2131296447;

        private id() {
        }
    }

    public static final class string {
        public static final int ANS_REG_START_DBM = 2131755008;
        public static final int app_name = 2131755038;
        public static final int contract_datamodel = 2131755089;
        public static final int descriptionSurpassAPDU = 2131755092;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Transparent = 2131820830;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] GIFView = new int[]{2130968820};
        public static final int GIFView_src = 0;
        public static final int[] RadialGradientView = new int[]{2130968648, 2130968649, 2130968650, 2130968710, 2130968727, 2130968822};
        public static final int RadialGradientView_centerColor = 0;
        public static final int RadialGradientView_centerX = 1;
        public static final int RadialGradientView_centerY = 2;
        public static final int RadialGradientView_endColor = 3;
        public static final int RadialGradientView_gradientRadiusWidthPercent = 4;
        public static final int RadialGradientView_startColor = 5;
        public static final int[] RobotoTextView = new int[]{2130968877};
        public static final int RobotoTextView_typeface = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int apduservice = 2131951616;

        private xml() {
        }
    }
}
