package net.elbenia.sermonnet.ui.fragments;

public class NewFragment extends PlaylistSearchFragment {
}
