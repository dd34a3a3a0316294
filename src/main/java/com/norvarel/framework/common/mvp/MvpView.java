package com.norvarel.framework.common.mvp;

/**
 * UI 层实现的接口
 */

public interface MvpView {
}
