/*
 * Shows the sub_photo2 drawable through SubFragmentGraph's image view.
 */
package com.quasarix.boursedetunis;

public class SubFragmentPhoto2 extends SubFragmentGraph {

	public SubFragmentPhoto2() {
		super(R.drawable.sub_photo2);
	}
}
