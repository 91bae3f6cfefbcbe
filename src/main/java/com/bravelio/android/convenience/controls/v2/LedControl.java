/*
 * Turns a map of LED numbers to values into one masked command on the toy. Only toys that
 * implement HasLed supply the LED numbers, and the command is sent only when the toy also
 * implements HasSetAllLedsWith8BitMaskCommand.
 */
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

                // Walks the toy's own LED numbers rather than the map, so map keys must be Integer
                // (the int is boxed for lookup) and values Short; values land in the order of
                // getLedValues().
                int[] ledValues = ((HasLed) toy).getLedValues();
                short[] ledColors = new short[leds.size()];

                int mask = 0;
                int index = 0;

                for (int led : ledValues) {
                    if (leds.get(led) != null) {
                        // Example: matches for LEDs 0 and 2 give mask 1 | 4 = 5 and ledColors
                        // {value0, value2}.
                        mask |= (1 << led);
                        ledColors[index] = (Short) (leds.get(led));
                        index++;
                    }
                }

                // No requested LED exists on the toy, so nothing is sent.
                if (mask == 0) {
                    return;
                }

                if (toy.getName().startsWith("SB")) {
                    if (this.toy instanceof HasSetAllLedsWith8BitMaskCommand) {
                        ((HasSetAllLedsWith8BitMaskCommand) this.toy).setAllLedsWith8BitMask((short) mask, ledColors);
                    }
                } else {
                    if (this.toy instanceof HasSetAllLedsWith8BitMaskCommand) {
                        ((HasSetAllLedsWith8BitMaskCommand) this.toy).setAllLedsWith8BitMask((short) mask, ledColors);
                    }
                }

            }
        }
	}

}
