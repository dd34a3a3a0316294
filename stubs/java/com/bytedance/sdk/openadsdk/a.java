// Stand-in for the ad SDK core's ad slot (obfuscated name "a"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

public class a {
    private String codeId;
    private int count;
    private float expressWidth;
    private float expressHeight;
    private int rewardAmount;
    private String rewardName;

    public String getCodeId() {
        return codeId;
    }

    public int getCount() {
        return count;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public float getExpressHeight() {
        return expressHeight;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    /**
     * Builder of the slot. Deep link, image size, media extra, native type, orientation and user
     * id only matter to a real ad server; the placeholder ads do not use them.
     */
    public static class a_2 {
        private final a slot = new a();

        public a_2 a(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public a_2 a(boolean supportDeepLink) {
            return this;
        }

        public a_2 a(int width, int height) {
            return this;
        }

        public a_2 a(int count) {
            slot.count = count;
            return this;
        }

        public a_2 c(String mediaExtra) {
            return this;
        }

        public a_2 d(int nativeType) {
            return this;
        }

        public a_2 a(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public a_2 c(int orientation) {
            return this;
        }

        public a_2 b(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public a_2 d(String userId) {
            return this;
        }

        public a_2 b(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public a a() {
            return slot;
        }
    }
}
