// { "framework": "Vue" }
// 只有一个铺满页面的 gsweb 组件；加载前 BaseActivity 把 src 换成要打开的 html 地址
new Vue({
    el: '#root',
    render: function (h) {
        return h('div', { staticStyle: { flex: 1 } }, [
            h('gsweb', { staticStyle: { flex: 1 }, attrs: { src: 'staticHtml.html' } })
        ]);
    }
});
