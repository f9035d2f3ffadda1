package com.kubility.demo;
public class MP3Recorder {}
