/*
 * The deep-link, express-size, media-extra and orientation setters ignore their arguments here,
 * while the real SDK's builder keeps them.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the reward-ad service's ad request: the builder keeps what it is given.
 */
public class AdSlot {

    String codeId;
    String rewardName;
    int rewardAmount;
    String userId;

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
