package com.lanvorio.led;

public final class R {
    private R() {
    }

    public static final class style {
        public static int Theme_TetrisLed = 2131296264;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131230721;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131427328;

        private xml() {
        }
    }
}
