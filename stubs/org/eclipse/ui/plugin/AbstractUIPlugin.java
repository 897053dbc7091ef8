package org.eclipse.ui.plugin;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for the host's plug-in class: the plug-in's own files lie on the class path.
 */
public abstract class AbstractUIPlugin {
	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		return ImageDescriptor.createFromURL(AbstractUIPlugin.class.getClassLoader().getResource(imageFilePath));
	}
}
