package com.norvarel.framework.secsdk;

public final class R {
}
