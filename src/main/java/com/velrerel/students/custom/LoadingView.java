package com.velrerel.students.custom;

public interface LoadingView {
    void show();
    void hide();
}
