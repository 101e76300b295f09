/*
 * Provides an ECMAScript console. createComponent builds a panel with a large input area, an
 * output area above it and an Evaluate button that reports back to this object. parse streams the
 * loaded URL's text into the input area and reports location and progress as property changes.
 * clear resets both areas. Pressing the button evaluates the whole input against the pilot
 * viewport and appends any non-null result to the output. createComponent must run first, because
 * the other methods use the areas it creates.
 */
package ice.pilots.es;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Scripter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class ThePilot extends Pilot implements ActionListener {

	private Button evalButton;
	private TextArea outputArea;
	private TextArea inputArea;
	private Panel panel;

	public void actionPerformed(ActionEvent actionEvent) {
		Scripter scripter = getScripter("ECMAScript");
		// Without an ECMAScript scripter the click is ignored, and a null result appends nothing.
		if (scripter != null) {
			Object result = scripter.eval(getPilotViewport(), inputArea.getText(), "<ecmascript console>", 0);
			if (result != null) {
				outputArea.append(result.toString() + "\n");
			}
		}
	}

	public void parse(ContentLoader cl) {
		try {
			URL url = cl.getURL();
			String us = url.toExternalForm();
			firePropertyChange("location", null, us);
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			int count = 0;
			try {
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				inputArea.append(line + "\n");
				count += line.length();
				// count adds up line lengths without their newlines, so it counts characters
				// rather than bytes; while reading, -1 is sent as the total, and after the loop
				// count is sent as both values.
				firePropertyChange("contentLoadingProgress", null, us + " " + count + " -1");
			}
			} finally {
				reader.close();
			}
			firePropertyChange("contentLoadingProgress", null, us + " " + count + " " + count);
		} catch (Exception e) {
			if (Debug.ex)
				Debug.ex(e);
		}
	}

	public void clear(String location) {
		inputArea.setText("");
		outputArea.setText("Output\n");
	}

	public Component createComponent() {
		panel = new Panel();
		panel.setLayout(new BorderLayout(0, 0));
		inputArea = new TextArea(30, 40);
		panel.add(inputArea, "Center");
		outputArea = new TextArea("Output\n", 5, 40);
		panel.add(outputArea, "North");
		evalButton = new Button("--- Evaluate ---");
		evalButton.addActionListener(this);
		panel.add(evalButton, "South");
		return panel;
	}
}
