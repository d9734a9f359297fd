/*
 * Annotated range that also carries the artifact URL, a details text used for link titles and
 * tooltips, and prefix and postfix offsets passed on as an offset modifier.
 */
package com.ibm.team.collaboration.internal.ui.annotation;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;

public final class ArtifactAnnotationRange extends AnnotatedRange {

	public String artifactURL= null;
	public String details= null;
	public int postfixOffset= 0;
	public int prefixOffset= 0;

	/**
	 * Copies the four added fields onto the clone explicitly.
	 */
	public Object clone() {
		ArtifactAnnotationRange result= (ArtifactAnnotationRange) super.clone();
		
		result.artifactURL= this.artifactURL;
		result.postfixOffset= this.postfixOffset;
		result.prefixOffset= this.prefixOffset;
		result.details= this.details;
		
		return result;
	}
}
