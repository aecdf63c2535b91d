package com.meltazo.observer;

import com.meltazo.bean.MemberInfo;

public abstract class MemberInfoObserver {

    /**
     * This method will be invoked when member info changed.
     * 
     * @param memberInfo
     *            current member info
     */
    public abstract void onMemberInfoChanged(MemberInfo memberInfo);
}
