/*
 * Shows the sub_photo1 drawable through SubFragmentGraph's image view.
 */
package com.quasarix.boursedetunis;

public class SubFragmentPhoto1 extends SubFragmentGraph {

	public SubFragmentPhoto1() {
		super(R.drawable.sub_photo1);
	}
}
