package com.ralririx.bit.fragment;

import androidx.fragment.app.Fragment;

/**
 * Page 0 of the home pager. The pager opens on page 1 and swiping is off, so this page is never
 * shown and has no view.
 */
public class HomeFragment extends Fragment {
}
