// Stand-in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.constant.RefreshState
// (library not served): the states the app reads.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    Refreshing,
    Loading
}
