package com.fendalin.taskmanager;

public final class R {
    private R() {}
    
    public static final class id {
        private id() {}
        public static int task_item_title = 2131298284;
        public static int task_list_view = 2131298285;
        public static int btn_delete = 2131296622;
        public static int btn_due_date = 2131296623;
        public static int btn_save = 2131296624;
        public static int fab_add_task = 2131297009;
        public static int container = 2131296725;
        public static int edit_title = 2131296978;
        public static int edit_description = 2131296975;
        public static int spinner_status = 2131298178;
    }
    
    public static final class layout {
        private layout() {}
        public static int fragment_task_edit = 2131492973;
        public static int fragment_task_list = 2131492974;
        public static int item_task = 2131493012;
        public static int activity_main = 2131492909;
    }
}
