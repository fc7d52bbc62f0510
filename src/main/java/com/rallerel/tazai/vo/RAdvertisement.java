/*
 * Wraps one advertisement payload: RAdvertisement holds an Advertisement, which holds two 0/1
 * flags and a Pics with an iOS and an Android link. Both nested types are non-static inner
 * classes.
 */
package com.rallerel.tazai.vo;

/**
 * 广告
 * 
 *
 */
public class RAdvertisement  extends Rresult{
	private Advertisement data;

	public Advertisement getData() {
		return data;
	}
	public void setData(Advertisement data) {
		this.data = data;
	}
	

	/*
	 * 广告信息
	 */
	public class Advertisement{
		//是否有广告链接，0为false，1为true
		private int has_advertise;
		//是否达到可领取上限，0为false，1为true
		private int systembusy;
		/**
		 * Nothing links this to has_advertise; it stays null until setPics runs, even when the
		 * flag is 1.
		 */
		private Pics pics;
		
		public int getHas_advertise() {
			return has_advertise;
		}
		public void setHas_advertise(int has_advertise) {
			this.has_advertise = has_advertise;
		}
		public int getSystembusy() {
			return systembusy;
		}
		public void setSystembusy(int systembusy) {
			this.systembusy = systembusy;
		}
		public Pics getPics() {
			return pics;
		}
		public void setPics(Pics pics) {
			this.pics = pics;
		}
		/*
		 * 广告图片链接地址
		 */
		public class Pics{
			/**
			 * Both links are stored side by side, and nothing here chooses between them.
			 */
			private String iosurl;
			private String androidurl;
			public String getIosurl() {
				return iosurl;
			}
			public void setIosurl(String iosurl) {
				this.iosurl = iosurl;
			}
			public String getAndroidurl() {
				return androidurl;
			}
			public void setAndroidurl(String androidurl) {
				this.androidurl = androidurl;
			}

		}

	}

}
