package com.mivovex;

public final class AdminServersRunnable implements Runnable {
    public final int mode;
    public final AdminServersActivity activity;
    public final boolean flag;

    public AdminServersRunnable(AdminServersActivity activity, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The flag is passed unchanged to whichever step the mode selects. Values other than 0
        // and 1 finish the permission check.
        switch (mode) {
            case 0:
                AdminServersActivity.handleStatusUpdate(activity, flag);
                return;
            case 1:
                AdminServersActivity.handleCreateResult(activity, flag);
                return;
            default:
                AdminServersActivity.handlePermissionCheck(activity, flag);
                return;
        }
    }
}
