package net.elbenia.sermonnet.ui.fragments;

public class SearchFragment extends PlaylistSearchFragment {
}
