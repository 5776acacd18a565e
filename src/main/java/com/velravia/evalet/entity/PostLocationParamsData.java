/*
 * Holds four int settings: a heart rate and three values that set timing, length range and spacing
 * for posting locations. They are read and written only through plain getters and setters with no
 * checks. Each value starts at 0 until set, so an unset value reads the same as an explicit zero.
 * Nothing in this class fixes the unit of any value.
 */
package com.velravia.evalet.entity;

public class PostLocationParamsData {
		private int heartRate;
		private int getLocationTimeSpace;
		private int postLocationLengthRange;
		private int postLocationLengthSpace;
		
		public int getHeartRate() {
			return heartRate;
		}
		public void setHeartRate(int heartRate) {
			this.heartRate = heartRate;
		}
		public int getGetLocationTimeSpace() {
			return getLocationTimeSpace;
		}
		public void setGetLocationTimeSpace(int getLocationTimeSpace) {
			this.getLocationTimeSpace = getLocationTimeSpace;
		}
		public int getPostLocationLengthRange() {
			return postLocationLengthRange;
		}
		public void setPostLocationLengthRange(int postLocationLengthRange) {
			this.postLocationLengthRange = postLocationLengthRange;
		}
		public int getPostLocationLengthSpace() {
			return postLocationLengthSpace;
		}
		public void setPostLocationLengthSpace(int postLocationLengthSpace) {
			this.postLocationLengthSpace = postLocationLengthSpace;
		}
		
	}
