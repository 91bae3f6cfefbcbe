package com.bravelio.android.convenience.controls.v2;

import com.bravelio.android.convenience.HasLed;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.commands.io.HasSetAllLedsWith8BitMaskCommand;
import com.bravelio.android.convenience.controls.HasLedControl;
import com.bravelio.android.convenience.controls.HasMultiLedControl;

import java.util.Map;

public class LedControl implements HasLedControl, HasMultiLedControl {

	private Toy toy;

	public LedControl(Toy toy){
		this.toy = toy;
	}

	@Override
	public void setLeds(Map leds) {
		if (leds != null) {

            if (this.toy instanceof HasLed) {

                int[] val = ((HasLed) toy).getLedValues();
                short[] ledColors2 = new short[leds.size()];

                int mask = 0;
                int index = 0;

                for (int anAVAILABLE_LEDS : val) {
                    if (leds.get(anAVAILABLE_LEDS) != null) {
                        mask |= (1 << anAVAILABLE_LEDS);
                        ledColors2[index] = (Short) (leds.get(anAVAILABLE_LEDS));
                        index++;
                    }
                }

                if (mask == 0) {
                    return;
                }

                if (toy.getName().startsWith("SB")) {
                    if (this.toy instanceof HasSetAllLedsWith8BitMaskCommand) {
                        ((HasSetAllLedsWith8BitMaskCommand) this.toy).setAllLedsWith8BitMask((short) mask, ledColors2);
                    }
                } else {
                    if (this.toy instanceof HasSetAllLedsWith8BitMaskCommand) {
                        ((HasSetAllLedsWith8BitMaskCommand) this.toy).setAllLedsWith8BitMask((short) mask, ledColors2);
                    }
                }

            }
        }
	}

}
