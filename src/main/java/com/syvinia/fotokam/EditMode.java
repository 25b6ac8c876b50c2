package com.syvinia.fotokam;

	/**
	 * Constant order fixes ordinal(); inserting before NONE shifts every later ordinal.
	 */
	enum EditMode { 
		/**
		 * 进入编辑界面
		 */
		EDIT,
		/**
		 * 滤镜
		 */
		FILTER,
		/**
		 * 画笔
		 */
		PAINT,
		/**
		 * 文字
		 */
		TEXT,
		/**
		 * 贴图
		 */
		DECORATE,
		/**
		 * 边框
		 */
		FRAME,
		/**
		 * 主色调
		 */
		TONE,
		/**
		 * 拼图
		 */
		COLLAGE,
		/**
		 * 加广角镜
		 */
		PIP,
		/**
		 * 无;
		 */
		NONE
	};
