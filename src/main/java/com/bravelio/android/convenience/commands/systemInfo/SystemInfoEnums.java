/*
 * Holds three int-coded enums, each with a static map that turns a received int back into its
 * constant.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoEnums {

		public enum ApplicationIndexes {
		
			BOOTLOADER(0),
			MAIN_APPLICATION(1);
		
			private final int index;
				 
			private ApplicationIndexes(int index) { this.index = index; }
				
			/**
			 * The map is declared after the constants, so it exists by the time the static block
			 * below runs; the constructor cannot use it.
			 */
			private static Map<Integer, ApplicationIndexes> map = new HashMap<Integer, ApplicationIndexes>();
			static {
				for (ApplicationIndexes applicationIndexes : ApplicationIndexes.values()) {
					map.put(applicationIndexes.index, applicationIndexes);
				}
			}
		
			/**
			 * Overloads the built-in valueOf(String). An unknown code returns null; for example,
			 * valueOf(2) here gives null.
			 */
			public static ApplicationIndexes valueOf(int applicationIndexes) {
				return map.get(applicationIndexes);
			}
		
			public int getIndex() { return index; }
		}
		
		public enum ConfigBlockWriteCodes {
		
			CB_SUCCESS(0),
			CB_BUSY(1),
			CB_FS_ERROR(2);
		
			private final int index;
				 
			private ConfigBlockWriteCodes(int index) { this.index = index; }
				
			private static Map<Integer, ConfigBlockWriteCodes> map = new HashMap<Integer, ConfigBlockWriteCodes>();
			static {
				for (ConfigBlockWriteCodes configBlockWriteCodes : ConfigBlockWriteCodes.values()) {
					map.put(configBlockWriteCodes.index, configBlockWriteCodes);
				}
			}
		
			/**
			 * valueOf(3) returns null, since the codes run only from 0 to 2.
			 */
			public static ConfigBlockWriteCodes valueOf(int configBlockWriteCodes) {
				return map.get(configBlockWriteCodes);
			}
		
			public int getIndex() { return index; }
		}
		
		public enum DeviceModes {
		
			FACTORY_MODE(0),
			USER_PLAY_TEST_MODE(1),
			USER_OUT_OF_BOX_MODE(2),
			USER_FULL_MODE(3);
		
			private final int index;
				 
			private DeviceModes(int index) { this.index = index; }
				
			private static Map<Integer, DeviceModes> map = new HashMap<Integer, DeviceModes>();
			static {
				for (DeviceModes deviceModes : DeviceModes.values()) {
					map.put(deviceModes.index, deviceModes);
				}
			}
		
			/**
			 * Codes run from 0 to 3: valueOf(3) gives USER_FULL_MODE, and any int outside that
			 * range gives null.
			 */
			public static DeviceModes valueOf(int deviceModes) {
				return map.get(deviceModes);
			}
		
			public int getIndex() { return index; }
		}
		
}
